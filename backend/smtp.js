// SMTP server for runs of the app (tests use their own): accepts every login and mail on 127.0.0.1:3025 and logs it.
const { SMTPServer } = require('smtp-server');

const port = Number(process.env.SMTP_PORT || 3025);
new SMTPServer({
  authOptional: true,
  onAuth: (auth, session, callback) => callback(null, { user: auth.username }),
  disabledCommands: ['STARTTLS'],
  onData(stream, session, callback) {
    let mail = '';
    stream.on('data', c => (mail += c));
    stream.on('end', () => {
      console.log('--- mail to ' + session.envelope.rcptTo.map(r => r.address).join(', ') + '\n' + mail);
      callback();
    });
  },
}).listen(port, '127.0.0.1', () => console.log('SMTP on 127.0.0.1:' + port));
